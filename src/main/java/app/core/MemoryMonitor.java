/*
 * Samples CPU load and system memory in the background and keeps the latest reading for callers.
 * The CPU figure is the summed current frequency of all cores divided by their summed maximum
 * frequency, read from sysfs, and the memory figures come from ActivityManager. start is the only
 * way a sample is taken: it sets the running flag under the instance lock and hands refresh to the
 * shared TaskExecutor pool. refresh clears the flag when it ends, so start calls made while a
 * sample is pending do nothing. Results land in two MemorySnapshot objects, which callers read
 * without locking.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 内存监控器
 * <p>
 * 采集 CPU 当前频率占最大频率的比例和系统内存信息，提供查询接口。
 * 已有采集任务进行中时跳过新的刷新请求。
 * </p>
 */
public class MemoryMonitor {

    /**
     * Each refresh writes the same values into both snapshots; of the two, only primaryState has a
     * getter here.
     */
    private final MemorySnapshot primaryState = new MemorySnapshot();
    private final MemorySnapshot secondaryState = new MemorySnapshot();
    /**
     * Fixed when the singleton is built; it sets how many cpuN directories each refresh probes.
     */
    private final int cpuCount = CountryUtil.getCpuCount();
    /**
     * Set by start while holding the lock and cleared by refresh on a pool thread; volatile so the
     * next start sees the cleared value.
     */
    private volatile boolean running = false;

    /**
     * 读取文件中的整数值
     */
    private int readIntFile(String path) {
        // A missing file, an empty file (readFirstLine gives null) or non-numeric text all yield
        // 0, so a core without cpufreq data adds nothing to either sum.
        File file = new File(path);
        if (file.exists()) {
            String content = readFirstLine(file);
            if (content != null && !content.isEmpty()) {
                try {
                    return Integer.parseInt(content);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return 0;
    }

    public static MemoryMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static android.app.ActivityManager.MemoryInfo queryMemoryInfo(Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        return memInfo;
    }

    /**
     * 执行一次数据采集
     */
    private void refresh(Context context) {
        try {
            int totalCurFreq = 0;
            int totalMaxFreq = 0;
            for (int i = 0; i < cpuCount; i++) {
                String curPath = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq";
                totalCurFreq += readIntFile(curPath);
                String maxPath = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                totalMaxFreq += readIntFile(maxPath);
            }

            // Example: two cores at 1200000 and 1800000 against maxima of 2400000 each give
            // 3000000 * 100 / 4800000 = 62. The 100L makes the product a long so it cannot
            // overflow int, and a max sum of 0 gives 0 instead of dividing by zero.
            int cpuPercent = totalMaxFreq == 0 ? 0 : (int) (totalCurFreq * 100L / totalMaxFreq);
            android.app.ActivityManager.MemoryInfo memInfo = queryMemoryInfo(context);
            primaryState.update(cpuPercent, memInfo);
            secondaryState.update(cpuPercent, memInfo);

            // Cleared after both snapshots are written (or in the catch below), so a new start
            // cannot overlap a running refresh.
            running = false;
        } catch (Exception e) {
            // A failed refresh clears the flag too, so a later start can refresh again.
            running = false;
        }
    }

    /**
     * Returns the first line without its terminator, null if the file is empty, or "" if opening
     * or reading throws.
     */
    private static String readFirstLine(File file) {
        String result = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            result = reader.readLine();
            reader.close();
        } catch (IOException e) {
            // ignore
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return result;
    }

    public MemorySnapshot getPrimaryState() {
        return primaryState;
    }

    /**
     * synchronized makes the check and the set of running one step, so two threads cannot both
     * queue a refresh.
     */
    public synchronized void start(final Context context) {
        if (running) return;
        running = true;
        TaskExecutor.getInstance().execute(() -> refresh(context));
    }

    private MemoryMonitor() {
    }

    public static class MemorySnapshot {
        private volatile int cpuPercent = 0;
        private volatile long availMem = 0;
        private volatile boolean lowMemory = false;
        private volatile long threshold = 0;
        private volatile long timestamp = 0;

        public int getCpuPercent() {
            return cpuPercent;
        }

        public long getAvailMem() {
            return availMem;
        }

        public boolean isLowMemory() {
            return lowMemory;
        }

        public long getThreshold() {
            return threshold;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Only update sets timestamp, so this stays false until the first refresh completes.
         */
        public boolean isValid() {
            return timestamp != 0;
        }

        /**
         * Each field is volatile on its own, so a reader on another thread may see some fields
         * from this sample and some from the previous one.
         */
        public void update(int cpu, android.app.ActivityManager.MemoryInfo info) {
            cpuPercent = cpu;
            availMem = info.availMem;
            lowMemory = info.lowMemory;
            threshold = info.threshold;
            timestamp = System.currentTimeMillis();
        }

        private MemorySnapshot() {
        }
    }

    /**
     * The holder class is initialized, and the monitor created, on the first getInstance call.
     */
    private static abstract class InstanceHolder {
        private static final MemoryMonitor INSTANCE = new MemoryMonitor();
    }
}
