/*
 * Describes one power-saving profile: a set of screen, sound and radio switches plus id, name,
 * description, update time and mode type. Every constructor funnels into the full one, so the
 * field initializers are always overwritten. builder instead snapshots the device's current
 * settings into a new user mode. Instances travel as a Parcelable, and writeToParcel and CREATOR
 * must keep exactly the same field order for a round trip to work.
 */
package com.nordaria.powermaster.battery.info;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.lib.utils.SettingUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.data.XjjConst;

/**
 * 省电模式
 */
public class PowerMode implements Parcelable {
    private static final String TAG = "PowerMode";


    public enum ModeType {
        DEFAULT,
        USER,
        FLIGHT,
        MUTE
    }

    /**
     * Within this class it serves only as the initial value of screenTimeout, which every
     * constructor then replaces.
     */
    public static final int SCREEN_TIMEOUT_NEVER = -1;


    /**
     * The no-argument constructor sets -1 and builder sets -1000.
     */
    private int id;
    private String name;
    private String desc;
    private boolean autoBrightness = false;     // 自动亮度
    private int screenBrightness = -1;          // 屏幕亮度值
    private int screenTimeout = SCREEN_TIMEOUT_NEVER;   // 屏幕超时

    private boolean mute;       // 静音
    private boolean vibrate;    // 震动

    private boolean wifi;       // WIFI开关
    private boolean bluetooth;  // 蓝牙开关
    private boolean mobileData; // 移动数据
    private boolean syncData;   // 自动同步

    /**
     * No constructor takes this flag, so it starts false and changes only through setRingTone,
     * unparcelling or builder.
     */
    private boolean ringtone;   // 铃声
    private boolean tactileFeedback; // 触控反馈

    /**
     * Constructors and builder fill this from System.currentTimeMillis, so it holds wall-clock
     * milliseconds unless a setter puts in something else.
     */
    private long updateTime;    // 更新时间
    private ModeType type;      // 省电模式类型


    public void setModeType() {
    }

    /**
     * Yields id -1, an empty name and description, type USER, and the remaining defaults of the
     * four-argument constructor.
     */
    public PowerMode() {
        this(-1, "", "", ModeType.USER);
    }

    /**
     * Fills the settings with fixed defaults: brightness and timeout at the XjjConst minimum
     * values, mute on, every other switch off, and updateTime stamped with the current time.
     */
    public PowerMode(int id, String name, String desc, ModeType type) {
        this(id,
                name,
                desc,
                false,
                XjjConst.SCREEN_BRIGHTNESS_MIN_VALUE,
                XjjConst.SCREEN_TIMEOUT_MIN_VALUE,
                true,
                false,
                false,
                false,
                false,
                false,
                false,
                System.currentTimeMillis(),
                type
        );
    }

    /**
     * Same as the full constructor with the type fixed to USER; ringtone is not a parameter here
     * either.
     */
    public PowerMode(int id,
                     String name,
                     String desc,
                     boolean autoBrightness,
                     int screenBrightness,
                     int screenTimeout,
                     boolean mute,
                     boolean vibrate,
                     boolean wifi,
                     boolean bluetooth,
                     boolean mobileData,
                     boolean syncData,
                     boolean tactileFeedback,
                     long updateTime) {

        this(id, name, desc,
                autoBrightness,
                screenBrightness,
                screenTimeout,
                mute,
                vibrate,
                wifi,
                bluetooth,
                mobileData,
                syncData,
                tactileFeedback,
                updateTime,
                ModeType.USER);
    }

    /**
     * Every other constructor ends here. Each argument is stored unchecked, so a null name, desc
     * or type is kept as given.
     */
    public PowerMode(int id,
                     String name,
                     String desc,
                     boolean autoBrightness,
                     int screenBrightness,
                     int screenTimeout,
                     boolean mute,
                     boolean vibrate,
                     boolean wifi,
                     boolean bluetooth,
                     boolean mobileData,
                     boolean syncData,
                     boolean tactileFeedback,
                     long updateTime,
                     ModeType type) {

        this.id = id;
        this.name = name;
        this.desc = desc;
        this.autoBrightness = autoBrightness;
        this.screenBrightness = screenBrightness;
        this.screenTimeout = screenTimeout;

        this.mute = mute;
        this.vibrate = vibrate;

        this.wifi = wifi;
        this.bluetooth = bluetooth;
        this.mobileData = mobileData;
        this.syncData = syncData;

        this.tactileFeedback = tactileFeedback;

        this.updateTime = updateTime;
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setAutoBrightness(boolean val) {
        this.autoBrightness = val;
    }

    public boolean getAutoBrightness() {
        return this.autoBrightness;
    }

    public void setScreenBrightness(int val) {
        this.screenBrightness = val;
    }

    public int getScreenBrightness() {
        return this.screenBrightness;
    }

    public void setScreenTimeout(int val) {
        this.screenTimeout = val;
    }

    public int getScreenTimeout() {
        return this.screenTimeout;
    }

    public void setMute(boolean val) {
        this.mute = val;
    }

    public boolean getMute() {
        return this.mute;
    }

    public void setVibrate(boolean val) {
        this.vibrate = val;
    }

    public boolean getVibrate() {
        return this.vibrate;
    }

    public void setWifi(boolean val) {
        this.wifi = val;
    }

    public boolean getWifi() {
        return this.wifi;
    }

    public void setBluetooth(boolean val) {
        this.bluetooth = val;
    }

    public boolean getBluetooth() {
        return this.bluetooth;
    }

    public void setMobileData(boolean val) {
        this.mobileData = val;
    }

    public boolean getMobileData() {
        return this.mobileData;
    }

    public void setSyncData(boolean val) {
        this.syncData = val;
    }

    public boolean getSyncData() {
        return this.syncData;
    }

    public void setRingTone(boolean val) {
        this.ringtone = val;
    }

    public boolean getRingTone() {
        return this.ringtone;
    }

    public void setTactileFeedback(boolean val) {
        this.tactileFeedback = val;
    }

    public boolean getTactileFeedback() {
        return this.tactileFeedback;
    }

    public void setUpdateTime(long time) {
        this.updateTime = time;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setModeType(ModeType type) {
        this.type = type;
    }

    public ModeType getModeType() {
        return this.type;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("<<<PowerMode>>>\n");
        sb.append("id:" + id + "\n");
        sb.append("name:" + name + "\n");
        sb.append("desc:" + desc + "\n");
        sb.append("autoBrightness:" + autoBrightness + "\n");
        sb.append("screenBrightness:" + screenBrightness + "\n");
        sb.append("screenTimeout:" + screenTimeout + "\n");
        sb.append("mute:" + mute + "\n");
        sb.append("vibrate:" + vibrate + "\n");
        sb.append("wifi:" + wifi + "\n");
        sb.append("bluetooth:" + bluetooth + "\n");
        sb.append("mobileData:" + mobileData + "\n");
        sb.append("syncData:" + syncData + "\n");
        sb.append("ringtone:" + ringtone + "\n");
        sb.append("tactileFeedback:" + tactileFeedback + "\n");
        sb.append("updateTime:" + updateTime + "\n");
        sb.append("type:" + type + "\n");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as a single byte, 1 for true and 0 for false, and the mode type as its enum
     * ordinal, so type must be non-null here or ordinal() throws NullPointerException. Any change
     * to this order, including tactileFeedback coming before ringtone, must be mirrored in
     * createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeByte(autoBrightness ? (byte)1 : (byte)0);
        dest.writeInt(screenBrightness);
        dest.writeInt(screenTimeout);
        dest.writeByte(mute ? (byte)1 : (byte)0);
        dest.writeByte(vibrate ? (byte)1 : (byte)0);
        dest.writeByte(wifi ? (byte)1 : (byte)0);
        dest.writeByte(bluetooth ? (byte)1 : (byte)0);
        dest.writeByte(mobileData ? (byte)1 : (byte)0);
        dest.writeByte(syncData ? (byte)1 : (byte)0);
        dest.writeByte(tactileFeedback ? (byte)1 : (byte)0);
        dest.writeByte(ringtone ? (byte)1 : (byte)0);
        dest.writeLong(updateTime);
        dest.writeInt(type.ordinal());
    }

    public static final Creator<PowerMode> CREATOR = new Creator<PowerMode>() {
        @Override
        public PowerMode createFromParcel(Parcel source) {
            // Starts from the no-argument constructor, whose values are then overwritten field by
            // field in the same order writeToParcel used, updateTime included.
            PowerMode info = new PowerMode();

            info.id = source.readInt();
            info.name = source.readString();
            info.desc = source.readString();
            info.autoBrightness = source.readByte() == (byte)1;
            info.screenBrightness = source.readInt();
            info.screenTimeout = source.readInt();
            info.mute = source.readByte() == (byte)1;
            info.vibrate = source.readByte() == (byte)1;
            info.wifi = source.readByte() == (byte)1;
            info.bluetooth = source.readByte() == (byte)1;
            info.mobileData = source.readByte() == (byte)1;
            info.syncData = source.readByte() == (byte)1;
            info.tactileFeedback = source.readByte() == (byte)1;
            info.ringtone = source.readByte() == (byte)1;
            info.updateTime = source.readLong();

            // The ordinal is range-checked against the current ModeType list, so an unknown value
            // such as 7 or -1 falls back to USER instead of throwing. Reordering the enum
            // constants changes which type a given ordinal maps to, so both sides must share the
            // same enum.
            int index = source.readInt();
            if(index >= 0 && index < ModeType.values().length) {
                info.type = ModeType.values()[index];
            } else {
                info.type = ModeType.USER;
            }

            return info;
        }

        @Override
        public PowerMode[] newArray(int size) {
            return new PowerMode[size];
        }
    };


    /**
     * 添加自定义省电模式
     */
    public static PowerMode builder(Context ctx) {
        // Reads live device settings through SettingUtils and maps each one to a flag, overwriting
        // the constructor defaults. tactileFeedback is not touched and keeps false.
        PowerMode powerMode = new PowerMode();

        // 更新省电模式数据：自定义
        powerMode.id = -1000;
        powerMode.name = "";
        // The description comes from a string resource, while the name stays empty.
        powerMode.desc = ResourceUtils.getString(R.string.mode_user_custom_desc);
        powerMode.autoBrightness = SettingUtils.isAutoBrightness(ctx);
        powerMode.screenBrightness = SettingUtils.getScreenBrightness(ctx);
        // The raw timeout passes through XjjConst.getProperScreenTimeout before it is stored,
        // rather than being kept as read.
        powerMode.screenTimeout = XjjConst.getProperScreenTimeout(SettingUtils.getScreenTimeout(ctx));
        // The ringer state is read once here and again for ringtone below. Mute holds only for
        // SLIENT and ringtone only for NORMAL, so any other state leaves both false.
        powerMode.mute = SettingUtils.getRingToneState(ctx) == SettingUtils.RingToneState.SLIENT;
        // Vibrate counts as on only for the ALWAYS state; any other vibrate state stores false.
        powerMode.vibrate = SettingUtils.getVibrateState(ctx) == SettingUtils.VibrateState.ALWAYS;
        LogUtils.d(TAG, "" + SettingUtils.getWifiState(ctx));
        // Bluetooth and mobile data require exactly ON, but wifi counts as on for every state
        // except OFF.
        powerMode.wifi = SettingUtils.getWifiState(ctx) != SettingUtils.WifiState.OFF;
        powerMode.bluetooth = SettingUtils.getBluetoothState(ctx) == SettingUtils.BluetoothState.ON;
        powerMode.mobileData = SettingUtils.getMobileDataState(ctx) == SettingUtils.MobileDataState.ON;
        // The sync state is read without the context argument the other queries take.
        powerMode.syncData = SettingUtils.getSyncState() == SettingUtils.SyncState.ON;
        powerMode.ringtone = SettingUtils.getRingToneState(ctx) == SettingUtils.RingToneState.NORMAL;
        // updateTime and type are set again even though the constructor already set them, so the
        // timestamp marks the moment of the snapshot.
        powerMode.updateTime = System.currentTimeMillis();
        powerMode.type = ModeType.USER;

        return powerMode;
    }
}
