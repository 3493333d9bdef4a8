/*
 * Mutable holder for one battery reading. Each setter stores a raw integer, boolean or string
 * unchanged, and the matching getter returns it. getPercent turns level and scale into a charge
 * percentage, and toString prints every field on its own labelled line. Nothing is checked on set,
 * so range rules fall to the caller and to getPercent.
 */
package com.nordaria.powermaster.battery.info;

/**
 * 电池信息
 */
public class BatteryInfo {
    private int level;          // 当前电量
    private int scale;          // 最大电量
    private int status;         // 当前电池总体状态
    private int health;         // 电池健康状态
    private int plugged;        // 电源属性
    private int voltage;        // 电池电压
    private int temperature;    // 电池温度
    private boolean present;    // 是否安装电池
    /**
     * May stay null, in which case toString prints the text null for it.
     */
    private String technology;
    private int iconSmall;

    public void setLevel(int val) {
        this.level = val;
    }

    public int getLevel() {
        return this.level;
    }

    public void setScale(int val) {
        this.scale = val;
    }

    public int getScale() {
        return this.scale;
    }

    public void setStatus(int val) {
        this.status = val;
    }

    public int getStatus() {
        return this.status;
    }

    public void setHealth(int val) {
        this.health = val;
    }

    public int getHealth() {
        return this.health;
    }

    public void setPlugged(int val) {
        this.plugged = val;
    }

    public int getPlugged() {
        return this.plugged;
    }

    public void setVoltage(int val) {
        this.voltage = val;
    }

    public int getVoltage() {
        return this.voltage;
    }

    public void setTemperature(int val) {
        this.temperature = val;
    }

    public int getTemperature() {
        return this.temperature;
    }

    public void setPresent(boolean val) {
        this.present = val;
    }

    public boolean getPresent() {
        return this.present;
    }

    public void setTechnology(String val) {
        this.technology = val;
    }

    public String getTechnology() {
        return this.technology;
    }

    public void setIconSmall(int val) {
        this.iconSmall = val;
    }

    public int getIconSmall() {
        return this.iconSmall;
    }

    /**
     * Bounds the ratio of level to scale as a percentage: a negative scale gives 0, a level above
     * scale gives 100, and otherwise the plain ratio is returned. Example: level 45 and scale 200
     * give 100 * 45 / 200 = 22.5, while level 120 with scale 100 gives 100.
     */
    public float getPercent() {
        float result = 0;

        if (scale < 0)
            result = 0;
        else if (scale < level)
            result = 100.0f;
        else
            result = 100.0f * level / scale;

        return result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("<<<BatteryStats>>>\n");
        sb.append("level:" + level + "\n");
        sb.append("scale:" + scale + "\n");
        sb.append("status:" + status + "\n");
        sb.append("health:" + health + "\n");
        sb.append("plugged:" + plugged + "\n");
        sb.append("voltage:" + voltage + "\n");
        sb.append("temperature:" + temperature + "\n");
        sb.append("present:" + present + "\n");
        sb.append("technology:" + technology + "\n");
        sb.append("iconSmall:" + iconSmall + "\n");

        return sb.toString();
    }
}
