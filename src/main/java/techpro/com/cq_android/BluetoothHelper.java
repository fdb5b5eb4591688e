package techpro.com.cq_android;

import java.util.UUID;

/**
 * UUIDs of 16-bit assigned numbers, on the Bluetooth base UUID 0000xxxx-0000-1000-8000-00805F9B34FB.
 */
class BluetoothHelper {
    public static UUID sixteenBitUuid(long shortUuid) {
        return new UUID(0x0000000000001000L | ((shortUuid & 0xFFFF) << 32), 0x800000805F9B34FBL);
    }
}
