/*
 * Holds one speed-test sample: a delay, a total size and three receive times as doubles; the
 * five-argument constructor fills every field except id, which stays 0.
 */
package com.dalverix.mvms.local.bean;

public final class DeviceSpeedTestInfo {
    public int id;
    public int delay;
    public int total_size;
    public double rec_start_time;
    public double first_rec_time;
    public double last_rec_time;

    public DeviceSpeedTestInfo() {
    }

    public DeviceSpeedTestInfo(int delay, double rec_start_time,
                               double first_rec_time, double last_rec_time, int total_size) {
        super();
        this.delay = delay;
        this.rec_start_time = rec_start_time;
        this.first_rec_time = first_rec_time;
        this.last_rec_time = last_rec_time;
        this.total_size = total_size;
    }
}
