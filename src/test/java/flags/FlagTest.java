/*
 * Defining a boolean flag must add it to the registry that FlagManager hands out. The test reads
 * the private flags collection by reflection, so renaming that field breaks it.
 */
package flags;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.Test;

public class FlagTest {

	@Test
	public void aDefinedFlagIsRegistered() throws Exception {
		Flag.BooleanFlag flag = Flag.defineBoolean(0, "maze.debug", Boolean.FALSE);
		Field flags = FlagRegistry.class.getDeclaredField("flags");
		flags.setAccessible(true);
		assertTrue(((Collection<?>) flags.get(FlagManager.getRegistry())).contains(flag));
	}
}
