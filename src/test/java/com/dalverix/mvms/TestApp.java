package com.dalverix.mvms;

import android.util.SparseArray;

import androidx.collection.SimpleArrayMap;

import butterknife.internal.DebouncingOnClickListener;

import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.testing.ProcessLifecycleReset;
import com.dalverix.mvms.util.SharedPrefs;
import com.dalverix.mvms.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The Application of every test (robolectric.properties). A device starts each run in a new process;
 * Robolectric keeps one class loader for many tests, so the process-wide caches that would hold the
 * previous test's preferences, cameras, connections, toast, click debouncer and event subscribers are reset first, and lifecycle-process is started
 * as the manifest's provider would.
 */
public class TestApp extends DalverixApplication {
    @Override
    public void onCreate() {
        set(SharedPrefs.class, "cache", new SimpleArrayMap<>());
        set(IpCameraMagDao.class, "sIpCameraList", new SparseArray<>());
        set(ToastUtils.class, "toast", null);
        set(ToastUtils.class, "lastMessage", null);
        set(DalverixApplication.class, "pushEnabled", true);
        set(DebouncingOnClickListener.class, "enabled", true);
        set(EventBus.class, "defaultInstance", null);
        clear(DeviceConnectManager.getInstance(), "connections");
        clear(DeviceConnectManager.getInstance(), "connectFutures");
        ProcessLifecycleReset.resetAndInit(this);
        super.onCreate();
    }

    private static void clear(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            Object value = f.get(owner);
            if (value instanceof java.util.Map) {
                ((java.util.Map<?, ?>) value).clear();
            } else {
                ((java.util.Collection<?>) value).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
