/*
 * Reports the current loader target as the fixed string "neoforge", with no runtime detection.
 */
package architectury_inject_rpgwarehouse261_common_8a87048199b84d339402fb0cb7074579_2068ec5d4f863035dd7b0eb7b6adb84cc8cc0ece1d1d61949b8133a75f878c49rpgwarehousecommon2612106b004bdevjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
