/*
 * Builds java.lang.reflect proxies that stand in for third-party SDK manager objects behind
 * interfaces. getProxyInstance first validates the interface with checkInterface. It then gets a
 * target either fresh from createInstance or, when useCache is set, through getOrCreateInstance,
 * which keeps one target per interface class in instanceCache. createInstance picks the concrete
 * manager by comparing simple class names and yields null for an unknown name or a failed
 * construction, in which case getProxyInstance returns null instead of a proxy. Every call on a
 * returned proxy is logged and forwarded by reflection to that target.
 */
package com.galrero.thirdsdkproxy;

import android.util.Log;

import com.hundsun.PbGuangDaSdkManager;
import com.hundsun.ctzq.PbHengShengLiCaiManager;
import com.galrero.PbTWManager;
import com.galrero.PbZTManager;
import com.galrero.uimanager.data.cloudroom.PbCloudroomManager;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.haizhengsdk.PbHaiZhengSDKManager;
import com.galrero.hengshengzt.PbHengShengZTManager;
import com.galrero.jverify.PbJVerifyManager;
import com.galrero.kingstarzt.PbKingstarZTManager;
import com.galrero.ocrpayegis.business.PbPrideRexManager;
import com.galrero.pingansdk.PbPingAnSDKManager;
import com.galrero.qingchang.PbQingChangManager;
import com.galrero.thirdsdkinterface.PbCloudroomManagerInterface;
import com.galrero.thirdsdkinterface.PbGuangDaSdkInterface;
import com.galrero.thirdsdkinterface.PbHaiZhengSDKInterface;
import com.galrero.thirdsdkinterface.PbHengShengLiCaiManagerInterface;
import com.galrero.thirdsdkinterface.PbHengShengZTInterface;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.thirdsdkinterface.PbJVerifyInterface;
import com.galrero.thirdsdkinterface.PbKingstarZTInterface;
import com.galrero.thirdsdkinterface.PbPrideRexManagerInterface;
import com.galrero.thirdsdkinterface.PbPingAnSDKInterface;
import com.galrero.thirdsdkinterface.PbQingChangInterface;
import com.galrero.thirdsdkinterface.PbTWManagerInterface;
import com.galrero.thirdsdkinterface.PbTXOcrManagerInterface;
import com.galrero.thirdsdkinterface.PbWXPayManagerInterface;
import com.galrero.thirdsdkinterface.PbZTManagerInterface;
import com.galrero.thirdsdkinterface.PbZhiNengKeFuSdkInterface;
import com.galrero.uimanager.data.penetrating.PbDeviceMonitor;
import com.galrero.zhinengkefu.PbZhiNengKeFuSdkManager;
import com.webank.ocr.PbTXOcrManager;
import com.yunye.model.PbWXPayManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 动态代理类
 */
public class PbThirdSDKProxyFactory {
    /**
     * Tag shared by the android.util.Log calls and by the PbLog calls inside the proxy handler, so
     * all messages from this factory can be filtered together.
     */
    private final static String logTag = "PbDynamicProxy2";


    /**
     * Chooses the target path in getProxyInstance: while false, each call runs createInstance and
     * gets a new manager, except where createInstance returns a getInstance() result; when true,
     * targets are reused from instanceCache.
     */
    private boolean useCache = false;

    /**
     * Maps the requested interface Class to its target; only non-null targets are stored, since
     * ConcurrentHashMap rejects null values, so an interface whose creation failed is tried again
     * on the next request.
     */
    private final Map<Class<?>, Object> instanceCache = new ConcurrentHashMap<>();


    /**
     * Verifies that an API interface class is well-formed. This implementation makes the following
     * restrictions:
     * <ul>
     * <li>It must be an interface (not a class)
     * <li>It must not extend other interfaces
     * </ul>
     */
    private <T> void checkInterface(final Class<T> svc) {
        if (svc == null) {
            throw new NullPointerException("interface class returned null.");
        }
        if (!svc.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // getInterfaces lists only direct superinterfaces, so for example an interface extending
        // Runnable has length 1 and is rejected.
        if (svc.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }

    /**
     * create instance dynamically
     */
    private Object getOrCreateInstance(Class<?> clazz) {
        // get from instance cache
        Object target = instanceCache.get(clazz);
        // Lock-free fast path: a hit returns the stored target without entering the synchronized
        // block.
        if (target != null) {
            return target;
        }

        // create new instance synchronized
        synchronized (instanceCache) {
            // Re-read under the lock because another thread may have stored a target between the
            // first get and acquiring the monitor; without this, both threads could create
            // separate targets.
            target = instanceCache.get(clazz);
            if (target == null) {
                target = createInstance(clazz);
            }

            // A target found by the re-read is put again, which only rewrites the same mapping; a
            // null from createInstance is not stored.
            if (target != null) {
                instanceCache.put(clazz, target);
            }
        }

        return target;
    }

    /**
     * get instance object dynamically
     */
    private Object createInstance(Class<?> clazz) {
        Object target = null;
        // Matching uses getSimpleName, so only the name after the last package segment is
        // compared; for example, any interface whose simple name is PbZTManagerInterface maps to a
        // new PbZTManager, whichever package it lives in.
        String simpleName = clazz.getSimpleName();
        try {
            // Some branches take the manager's getInstance() result and others call a constructor,
            // so with useCache false the former hand back whatever getInstance returns while the
            // latter build a new object per request.
            if (simpleName.equals(PbCloudroomManagerInterface.class.getSimpleName())) {
                target = PbCloudroomManager.getInstance();
            } else if (simpleName.equals(PbTWManagerInterface.class.getSimpleName())) {
                target = new PbTWManager();
            } else if (simpleName.equals(PbInfoCollectionInterface.class.getSimpleName())) {
                target = PbDeviceMonitor.getInstance();
            } else if (simpleName.equals((PbPrideRexManagerInterface.class.getSimpleName()))) {
                target = new PbPrideRexManager();
            } else if (simpleName.equals((PbZTManagerInterface.class.getSimpleName()))) {
                target = new PbZTManager();
            } else if (simpleName.equals((PbTXOcrManagerInterface.class.getSimpleName()))) {
                target = PbTXOcrManager.getInstance();
            } else if (simpleName.equals((PbHengShengLiCaiManagerInterface.class.getSimpleName()))) {
                target = new PbHengShengLiCaiManager();
            } else if (simpleName.equals((PbJVerifyInterface.class.getSimpleName()))) {
                target = new PbJVerifyManager();
            } else if (simpleName.equals((PbKingstarZTInterface.class.getSimpleName()))) {
                target = new PbKingstarZTManager();
            } else if (simpleName.equals((PbHaiZhengSDKInterface.class.getSimpleName()))) {
                target = new PbHaiZhengSDKManager();
            } else if (simpleName.equals((PbQingChangInterface.class.getSimpleName()))) {
                target = new PbQingChangManager();
            } else if (simpleName.equals((PbGuangDaSdkInterface.class.getSimpleName()))) {
                target = new PbGuangDaSdkManager();
            } else if (simpleName.equals((PbWXPayManagerInterface.class.getSimpleName()))) {
                target = PbWXPayManager.getInstance();
            } else if (simpleName.equals((PbPingAnSDKInterface.class.getSimpleName()))) {
                target = new PbPingAnSDKManager();
            } else if (simpleName.equals((PbZhiNengKeFuSdkInterface.class.getSimpleName()))) {
                target = new PbZhiNengKeFuSdkManager();
            } else if (simpleName.equals((PbHengShengZTInterface.class.getSimpleName()))) {
                target = new PbHengShengZTManager();
            } else {
                // An interface with no branch here leaves target null and only logs, which makes
                // getProxyInstance return null.
                Log.d(logTag, "newInstanceByInterface: " + "else");
            }
        } catch (Throwable throwable) {
            // Catching Throwable also covers Errors raised while loading or initialising a manager
            // class, such as a linkage failure; the problem is logged and null is returned rather
            // than propagated.
            Log.d(logTag, "newInstanceByInterface: " + throwable.toString());
        }

        return target;
    }


    public <T> T getProxyInstance(Class<T> svc) {
        Log.d(logTag, "getProxyInstance: " + "start");
        // Validation runs before any target is built, so a non-interface or an interface with
        // superinterfaces throws here and never reaches createInstance; a null svc throws
        // NullPointerException.
        checkInterface(svc);

        final Object target;
        if (useCache) {
            target = getOrCreateInstance(svc);
        } else {
            target = createInstance(svc);
        }

        Log.d(logTag, "getProxyInstance: " + "instance=" + target );

        T res = null;
        if (target != null) {
            // The proxy implements the interfaces declared directly by the target's own class, not
            // svc itself, so the unchecked cast to T holds only when svc is among them; the class
            // loader comes from svc.
            res = (T) Proxy.newProxyInstance(svc.getClassLoader(),
                    target.getClass().getInterfaces(), new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            PbLog.d(logTag,  "invoke: " + "start ");
                            // equals, hashCode and toString on the proxy also land here. A target
                            // exception arrives wrapped in InvocationTargetException, and is
                            // unwrapped so callers see the original exception.
                            Object result;
                            try {
                                // Method.invoke treats a null args, which the proxy passes for
                                // zero-parameter methods, as an empty argument list; the Method
                                // comes from an interface the target implements, so invoking it on
                                // target dispatches to the manager's implementation.
                                result = method.invoke(target, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            PbLog.d(logTag,   "invoke: " + "end  ");
                            return result;
                        }
                    });
        }

        // Null when no target could be created, so callers must check before use.
        return res;
    }
}
