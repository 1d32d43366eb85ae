/*
 * Category printed in brackets in each alert; COMBAT is the only one.
 */
package cc.ghast.memecheat.api.check;

public enum CheckType {
    COMBAT
}
