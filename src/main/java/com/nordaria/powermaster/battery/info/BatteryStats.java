/*
 * Holds a battery snapshot as plain number, flag and text fields, and works out a charge
 * percentage from level and scale. Setters store values without checks; only getPercent applies
 * rules. toString writes all ten fields, one per line, for logging.
 */
package com.nordaria.powermaster.battery.info;

/**
 * @Desc 电池状态统计相关类
 */
public class BatteryStats {
    /**
     * getPercent reads this together with scale, and neither value is checked when it is set.
     */
    private int level;
    private int scale;
    private int status;
    private int health;
    private int plugged;
    private int voltage;
    private int temperature;
    private boolean present;
    private String technology;
    private int iconSmall;

    public void setLevel(int value) { level = value; }
    public int getLevel()    { return level; }

    public void setScale(int value) {scale = value; }
    public int getScale()    { return scale; }

    public void setStatus(int value) { status = value; }
    public int getStatus()    { return status; }

    public void setHealth(int value) { health = value; }
    public int getHealth() { return health; }

    public void setPlugged(int value) { plugged = value; }
    public int getPlugged()   { return plugged; }

    public void setVoltage(int value) { voltage = value; }
    public int getVoltage()   { return voltage; }

    public void setTemperature(int value) { temperature = value; }
    public int getTemperature() { return temperature; }

    public void setPresent(boolean value) { present = value; }
    public boolean getPresent()   { return present; }

    public void setTechnology(String value) { technology = value; }
    public String getTechnology() { return technology; }

    public void setIconSmall(int value) { iconSmall = value; }
    public int getIconSmall() {return iconSmall; }

    /**
     * Returns level as a percentage of scale, so level 45 with scale 200 gives 22.5. A negative
     * level with a positive scale is not clamped, so -1 out of 100 gives -1.0.
     */
    public float getPercent() {
        float ret = 0;
        // A scale of 0 or below falls through and returns 0.
        if(scale <= 0) {
        } else if(scale < level) {
            // A level above scale is capped, so level 150 with scale 100 returns 100.
            ret = 1.0f * 100;
        } else {
            // Multiplying by 100.0f first makes the division use floats; integer level / scale
            // would cut 45/200 down to 0.
            ret = 100.0f * level / scale;
        }
        return ret;
    }
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<<<BatteryStats>>>\n");
        buffer.append("level:" + level + "\n");
        buffer.append("scale:" + scale + "\n");
        buffer.append("status:" + status + "\n");
        buffer.append("health:" + health + "\n");
        buffer.append("plugged:" + plugged + "\n");
        buffer.append("voltage:" + voltage + "\n");
        buffer.append("temperature:" + temperature + "\n");
        buffer.append("present:" + present + "\n");
        buffer.append("technology:" + technology + "\n");
        buffer.append("iconSmall:" + iconSmall + "\n");
        return buffer.toString();
    }
}
