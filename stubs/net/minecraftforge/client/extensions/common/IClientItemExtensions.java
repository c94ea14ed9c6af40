// Stand-in for Forge 47 (net.minecraftforge.client.extensions.common.IClientItemExtensions): client-side hooks of an item.
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};
}
