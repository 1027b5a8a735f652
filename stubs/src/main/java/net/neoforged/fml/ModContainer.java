/*
 * Stands in for NeoForge's ModContainer, which the loader hands to a mod's constructor. The mod
 * calls none of its members.
 */
package net.neoforged.fml;

public class ModContainer {
}
