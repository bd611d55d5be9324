/*
 * The constant names double as asset names, so renaming one changes which file is played.
 */
package sounds;

/**
 * Names of the sounds; AudioService plays the asset "name.ogg".
 */
public enum AudioCallback {
    zengong,
    epic,
    bells,
    deepbass,
    grain,
    scary,
    blackbox,
    darkenergy
}
