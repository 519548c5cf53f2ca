/*
 * The editor's defaults, registered in the Registry when the class is first read.
 */
package app.defaults;

import app.common.Registry;

public class Defaults {
    public static final Registry.Entry ENTRY = Registry.register("editor_defaults");
}
