/*
 * Keeps the Spring ApplicationContext in a static field so code that is not a Spring bean can
 * reach it, and makes callers wait until it exists. Spring creates this bean eagerly because of
 * @Lazy(false) and calls setApplicationContext, which stores the context once and wakes every
 * thread blocked in getApplicationContext. The lock, its condition and the isAwared flag are
 * shared by both methods, and every read or write of the flag happens while the lock is held.
 */
package com.ralmetia.common.utils;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 针对spring上下文{@link ApplicationContext}的一个线程安全的静态封装类
 */
@Component
@Lazy(false)
public class AppCtxUtils implements ApplicationContextAware {

    private static Logger log = LoggerFactory.getLogger(AppCtxUtils.class);
    private static ApplicationContext applicationContext;
    /**
     * Goes from false to true only once, inside the lock, and is never reset, so the first context
     * handed in stays for the life of the class.
     */
    private static volatile boolean isAwared = false;
    private static Lock lock = new ReentrantLock();
    private static Condition condition = lock.newCondition();

    private AppCtxUtils() {

    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        lock.lock();
        try {
            // A second call, for example from another context that also creates this bean, is
            // ignored and the stored context stays as it is.
            if (isAwared) {
                return;
            } else {
                AppCtxUtils.applicationContext = applicationContext;
                isAwared = true;
                // Must run while the lock is held; it releases every waiter, and each one then
                // sees isAwared true when it checks again.
                condition.signalAll();
                log.info("ApplicationContext has bean awared!");
            }
        } finally {
            lock.unlock();
        }
    }

    // 在上下文注入之前调用会一直阻塞等待
    public static ApplicationContext getApplicationContext() {
        lock.lock();
        try {
            // Checked in a loop because await can return without a signal; a thread only leaves
            // once the flag is really set.
            while (!isAwared) {
                condition.await();
            }
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
        return applicationContext;
    }
}
