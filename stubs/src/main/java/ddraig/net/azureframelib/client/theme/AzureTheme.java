// Stand-in for AzureFrameLib's AzureTheme (ddraig.net.azureframelib.client.theme): the ten GUI colour themes.
package ddraig.net.azureframelib.client.theme;

public final class AzureTheme {
    public static final AzureTheme VANILLA = new AzureTheme("vanilla", 0xFFC6C6C6, 0xFFFFFFFF, 0xFF555555, 0xFF000000,
            0xFF8B8B8B, 0xFF373737, 0xFFFFFFFF, 0xFFA0A0A0, 0xFF6F6F6F, 0xFF404040, 0xFFFFFFFF, 0xFFA0A0A0);
    public static final AzureTheme DARK = new AzureTheme("dark", 0xFF2B2B2B, 0xFF444444, 0xFF151515, 0xFF000000,
            0xFF1E1E1E, 0xFF0E0E0E, 0xFF4A4A4A, 0xFF3A3A3A, 0xFF242424, 0xFFE0E0E0, 0xFFFFFFFF, 0xFF808080);
    public static final AzureTheme WOODEN = new AzureTheme("wooden", 0xFF8B5A2B, 0xFFB07A45, 0xFF5A3A1A, 0xFF2E1D0E,
            0xFF6B4423, 0xFF3E2612, 0xFFA0703C, 0xFF9C6B3A, 0xFF5E4027, 0xFFFFF1D6, 0xFFFFFFFF, 0xFFC8A882);
    public static final AzureTheme CYBERPUNK = new AzureTheme("cyberpunk", 0xFF14101F, 0xFF00F0FF, 0xFFFF00A0, 0xFF7A00FF,
            0xFF1F1830, 0xFF0A0812, 0xFF00B0C0, 0xFF2A1F45, 0xFF1A1428, 0xFF00F0FF, 0xFFFF40C0, 0xFF6A5A8A);
    public static final AzureTheme MEDIEVAL = new AzureTheme("medieval", 0xFF6E6A5E, 0xFF9C9684, 0xFF3F3C34, 0xFF1E1C18,
            0xFF4E4B42, 0xFF2A2823, 0xFF86806E, 0xFF7A6A48, 0xFF4A4436, 0xFFF0E0B0, 0xFFFFD700, 0xFFA09A88);
    public static final AzureTheme NETHER = new AzureTheme("nether", 0xFF5A1515, 0xFF8A2A20, 0xFF300A0A, 0xFF150303,
            0xFF3A0E0E, 0xFF1E0505, 0xFF7A2A1A, 0xFF702018, 0xFF401010, 0xFFFFC080, 0xFFFFE060, 0xFFA06050);
    public static final AzureTheme END = new AzureTheme("end", 0xFF2A2140, 0xFF5A4A80, 0xFF130F20, 0xFF08060E,
            0xFF1C1630, 0xFF0C0A16, 0xFF463A66, 0xFF3A2E5A, 0xFF221C36, 0xFFE8E4B0, 0xFFD8A8FF, 0xFF7E7496);
    public static final AzureTheme FROST = new AzureTheme("frost", 0xFFBFD9EA, 0xFFEFF8FF, 0xFF7A9BB5, 0xFF2A4A66,
            0xFF9BBCD3, 0xFF5E7F99, 0xFFE0F0FA, 0xFFA8C8E0, 0xFF7F9AB0, 0xFF1E3A55, 0xFFFFFFFF, 0xFF5F7F99);
    public static final AzureTheme JUNGLE = new AzureTheme("jungle", 0xFF3E6B2E, 0xFF6A9A4A, 0xFF22401A, 0xFF0F1F0A,
            0xFF2E5222, 0xFF182E12, 0xFF5A8A3E, 0xFF4E7E36, 0xFF2E4A24, 0xFFE8F5C8, 0xFFFFFF80, 0xFF90A880);
    public static final AzureTheme AETHER = new AzureTheme("aether", 0xFFEDEFF7, 0xFFFFFFFF, 0xFFB8C0D8, 0xFF8090B8,
            0xFFD4DAEC, 0xFFA8B2CC, 0xFFF8FAFF, 0xFFDCE2F2, 0xFFC0C6D8, 0xFF3A4670, 0xFFE0B020, 0xFF8A94B0);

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

    private AzureTheme(String id, int panelBg, int panelHighlight, int panelShadow, int panelBorder,
                       int slotBg, int slotShadow, int slotHighlight, int buttonBg, int buttonDisabledBg,
                       int textColor, int textActiveColor, int textInactiveColor) {
        this.id = id;
        this.panelBg = panelBg;
        this.panelHighlight = panelHighlight;
        this.panelShadow = panelShadow;
        this.panelBorder = panelBorder;
        this.slotBg = slotBg;
        this.slotShadow = slotShadow;
        this.slotHighlight = slotHighlight;
        this.buttonBg = buttonBg;
        this.buttonDisabledBg = buttonDisabledBg;
        this.textColor = textColor;
        this.textActiveColor = textActiveColor;
        this.textInactiveColor = textInactiveColor;
    }

    public static AzureTheme[] values() {
        return new AzureTheme[]{VANILLA, DARK, WOODEN, CYBERPUNK, MEDIEVAL, NETHER, END, FROST, JUNGLE, AETHER};
    }
}
