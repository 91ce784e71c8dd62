// Stand-in for Architectury's Env (dev.architectury.utils): the physical side.
package dev.architectury.utils;

public enum Env { CLIENT, SERVER }
