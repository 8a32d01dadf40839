package app.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 任务执行器
 * 
 * <p>基于静态初始化的单例模式，提供两种类型的线程池：</p>
 * <ul>
 *   <li>{@link #execute(Runnable)} - 通用线程池，适用于非定时任务</li>
 *   <li>{@link #schedule(Runnable, long, TimeUnit)} - 定时任务线程池，适用于延时任务</li>
 * </ul>
 * 
 * <p>核心参数：</p>
 * <ul>
 *   <li>核心线程数：1</li>
 *   <li>最大线程数：CPU 核心数</li>
 *   <li>空闲线程存活时间：30 秒</li>
 *   <li>任务队列容量：128</li>
 * </ul>
 * 
 * <p>线程命名规则：</p>
 * <ul>
 *   <li>通用线程池：juggle thread pool1, juggle thread pool2, ...</li>
 *   <li>定时任务线程池：juggle scheduled thread pool1, ...</li>
 * </ul>
 * 
 * @see ThreadPoolExecutor
 * @see ScheduledThreadPoolExecutor
 */
public class TaskExecutor {

    /** CPU 核心数，用于计算最大线程数 */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    
    /** 线程池最大线程数，等于 CPU 核心数 */
    private static final int POOL_SIZE = CPU_COUNT;
    
    /** 任务队列容量 */
    private static final int QUEUE_CAPACITY = 128;
    
    /** 任务队列，使用基于链表的阻塞队列，容量有限 */
    private static final BlockingQueue taskQueue = new LinkedBlockingQueue(QUEUE_CAPACITY);
    
    /** 拒绝策略：丢弃任务（静默丢弃，不抛异常） */
    private static final RejectedExecutionHandler rejectionHandler = new DiscardHandler();
    
    /** 通用线程池，用于执行非定时任务 */
    private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
        1,                      // 核心线程数
        POOL_SIZE,              // 最大线程数
        30L,                    // 空闲线程存活时间
        TimeUnit.SECONDS,       // 时间单位
        taskQueue,              // 任务队列
        createThreadFactory("juggle thread pool"),
        rejectionHandler
    );
    
    /** 定时任务线程池，用于执行延时任务 */
    private static final ScheduledThreadPoolExecutor scheduledPool = new ScheduledThreadPoolExecutor(
        1,
        createThreadFactory("juggle scheduled thread pool"),
        rejectionHandler
    );

    static {
        // 允许核心线程在空闲时超时退出
        threadPool.allowCoreThreadTimeOut(true);
    }

    /**
     * 单例实例持有者
     * <p>利用 JVM 类加载机制保证线程安全的懒加载</p>
     */
    private static abstract class InstanceHolder {
        /**
         * The instance is only a handle; both pools are static and exist once the class loads.
         */
        private static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    /**
     * 获取 TaskExecutor 单例实例
     * 
     * @return TaskExecutor 单例实例
     */
    public static TaskExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 创建线程工厂
     * 
     * @param name 线程名称前缀
     * @return 线程工厂
     */
    private static ThreadFactory createThreadFactory(String name) {
        // Each factory has its own counter starting at 1, so each pool numbers its threads
        // separately.
        AtomicLong counter = new AtomicLong(1L);
        return runnable -> newThread(name, counter, runnable);
    }

    /**
     * 创建并配置线程
     * 
     * @param name 线程名称前缀
     * @param counter 线程计数器，用于生成唯一编号
     * @param runnable 线程要执行的任务
     * @return 配置好的线程实例
     */
    private static Thread newThread(String name, AtomicLong counter, Runnable runnable) {
        // The default factory's thread settings are kept; only the name is replaced.
        Thread thread = Executors.defaultThreadFactory().newThread(runnable);
        thread.setName(name + counter.getAndIncrement());
        return thread;
    }

    /**
     * 提交任务到线程池执行
     * <p>如果线程池和队列已满，任务将被丢弃</p>
     * 
     * @param task 要执行的任务
     */
    public void execute(Runnable task) {
        // With one core thread and a 128-slot queue, extra threads up to the CPU count start only
        // once the queue is full. Beyond that the task is dropped without notice. Because core
        // timeout is allowed, no thread stays after 30 idle seconds.
        threadPool.execute(task);
    }

    /**
     * 提交定时任务
     * <p>任务将在指定延迟后执行</p>
     * <p>注意：定时任务线程池不允许核心线程超时，线程会一直存活</p>
     * 
     * @param task 要执行的任务
     * @param delay 延迟时间
     * @param unit 时间单位
     * @return ScheduledFuture 可用于取消任务或获取执行结果
     */
    public ScheduledFuture schedule(Runnable task, long delay, TimeUnit unit) {
        // A single thread runs all delayed tasks, so a long task delays those due after it. Its
        // delay queue is unbounded, so rejection does not come from a full queue.
        return scheduledPool.schedule(task, delay, unit);
    }

    private TaskExecutor() {
    }

    /**
     * 拒绝策略：丢弃任务
     * <p>线程池和队列已满时，新提交的任务将被静默丢弃</p>
     * <p>丢弃不会抛出异常，适用于非关键任务</p>
     */
    private static class DiscardHandler implements RejectedExecutionHandler {
        /**
         * The caller is never told of a discard; execute returns normally.
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // 不抛异常，直接丢弃任务
        }
    }
}
