/*
 * Reads the plug-in once when built, so a manager made before onEnable keeps null.
 */
package cc.ghast.memecheat.api.manager;

import cc.ghast.memecheat.MemeCheat;

public abstract class Manager {

    protected final MemeCheat memeCheat = MemeCheat.getInstance();
}
