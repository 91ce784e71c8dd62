// Stand-in for Fabric's EnvType (net.fabricmc.api): the physical side.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
