package app.defaults;

/**
 * The ad switch set handed to AdLoader and kept as the default config by DefaultConfigHolder.
 */
public interface AdSwitches {
}
