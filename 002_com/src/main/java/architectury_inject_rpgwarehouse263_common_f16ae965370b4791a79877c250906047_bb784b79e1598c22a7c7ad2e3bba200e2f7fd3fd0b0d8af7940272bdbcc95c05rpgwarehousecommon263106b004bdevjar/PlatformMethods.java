/*
 * Reports the loader target as the fixed string "fabric"; getCurrentTarget has no state or
 * branching.
 */
package architectury_inject_rpgwarehouse263_common_f16ae965370b4791a79877c250906047_bb784b79e1598c22a7c7ad2e3bba200e2f7fd3fd0b0d8af7940272bdbcc95c05rpgwarehousecommon263106b004bdevjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
