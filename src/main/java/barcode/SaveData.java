package barcode;

/**
 * A barcode read from a camera frame; GameState reads a shared game from its text.
 */
public class SaveData {
    public final String value;

    public SaveData(String value) {
        this.value = value;
    }
}
