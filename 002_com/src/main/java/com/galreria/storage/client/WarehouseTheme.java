/*
 * Lists the selectable warehouse GUI themes. Each constant wraps an AzureTheme and copies its id
 * and colour values into final fields. activeTheme holds the theme currently in use, and byName
 * and fromAzureTheme turn a name or an AzureTheme back into a constant, returning VANILLA when
 * there is no match.
 */
package com.galreria.storage.client;

import ddraig.net.azureframelib.client.theme.AzureTheme;

public enum WarehouseTheme {
    VANILLA(AzureTheme.VANILLA),
    DARK(AzureTheme.DARK),
    WOODEN(AzureTheme.WOODEN),
    CYBERPUNK(AzureTheme.CYBERPUNK),
    MEDIEVAL(AzureTheme.MEDIEVAL),
    NETHER(AzureTheme.NETHER),
    END(AzureTheme.END),
    FROST(AzureTheme.FROST),
    JUNGLE(AzureTheme.JUNGLE),
    AETHER(AzureTheme.AETHER);

    public final AzureTheme azureTheme;
    public final String id;
    public final int panelBg;
    public final int panelHighlight;
    public final int panelShadow;
    public final int panelBorder;
    public final int slotBg;
    public final int slotShadow;
    public final int slotHighlight;
    public final int buttonBg;
    public final int buttonDisabledBg;
    public final int textColor;
    public final int textActiveColor;
    public final int textInactiveColor;

    /**
     * The fields are read once from the AzureTheme when the constant is created.
     */
    WarehouseTheme(AzureTheme theme) {
        this.azureTheme = theme;
        this.id = theme.id;
        this.panelBg = theme.panelBg;
        this.panelHighlight = theme.panelHighlight;
        this.panelShadow = theme.panelShadow;
        this.panelBorder = theme.panelBorder;
        this.slotBg = theme.slotBg;
        this.slotShadow = theme.slotShadow;
        this.slotHighlight = theme.slotHighlight;
        this.buttonBg = theme.buttonBg;
        this.buttonDisabledBg = theme.buttonDisabledBg;
        this.textColor = theme.textColor;
        this.textActiveColor = theme.textActiveColor;
        this.textInactiveColor = theme.textInactiveColor;
    }

    /**
     * The translation key is built from the AzureTheme id, so an id of x gives the key
     * galreria.theme.x.
     */
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("galreria.theme." + this.id);
    }

    /**
     * Starts as VANILLA and is replaced when a SyncThemePayload arrives.
     */
    public static WarehouseTheme activeTheme = VANILLA;

    /**
     * Case is ignored by upper-casing in the root locale, so "dark" and "Dark" both give DARK;
     * null or a name with no constant gives VANILLA, because valueOf throws and the exception is
     * caught.
     */
    public static WarehouseTheme byName(String name) {
        if (name == null) return VANILLA;
        try {
            return valueOf(name.toUpperCase(java.util.Locale.ROOT));
        } catch (Exception e) {
            return VANILLA;
        }
    }

    /**
     * Compares by reference, so only the exact AzureTheme instance a constant was built from
     * matches.
     */
    public static WarehouseTheme fromAzureTheme(AzureTheme theme) {
        if (theme == null) return VANILLA;
        for (WarehouseTheme wt : values()) {
            if (wt.azureTheme == theme) return wt;
        }
        return VANILLA;
    }
}
