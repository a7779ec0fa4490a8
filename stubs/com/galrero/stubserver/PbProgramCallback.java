// Stand-in for the native modules' side of the module callback: the maker's libraries call back into the program's
// module callback object (com.galrero.pbkit.dataloop.PbModuleCallbackImpl) the way JNI code does, finding its
// methods by name and signature; this hands the stand-in servers' replies to the callback a module was started with,
// or to the program's own one.
package com.galrero.stubserver;

import net.minidev.json.JSONObject;

import java.lang.reflect.Method;

public class PbProgramCallback implements PbModuleReply.Sink {

    static final String CALLBACK_CLASS = "com.galrero.pbkit.dataloop.PbModuleCallbackImpl";

    private static PbProgramCallback instance;

    private final Object callback;

    public static synchronized PbProgramCallback getInstance() {
        if (instance == null) {
            instance = new PbProgramCallback(null);
        }
        return instance;
    }

    public PbProgramCallback(Object callback) {
        this.callback = callback;
    }

    private Object target() {
        if (callback != null) {
            return callback;
        }
        try {
            return Class.forName(CALLBACK_CLASS).getMethod("getInstance").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("module callback not found: " + CALLBACK_CLASS, e);
        }
    }

    private void call(String name, Class<?>[] types, Object... args) {
        Object t = target();
        try {
            Method m = t.getClass().getMethod(name, types);
            m.invoke(t, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("module callback method not found: " + name, e);
        }
    }

    @Override
    public void onDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int funcNo,
                                long errorCode, int isLastPack, int size, JSONObject data) {
        call("onDataAllReturn", new Class<?>[]{int.class, int.class, int.class, int.class, int.class, int.class,
                long.class, int.class, int.class, JSONObject.class},
                moduleId, reservId, owner, receiver, reqNo, funcNo, errorCode, isLastPack, size, data);
    }

    @Override
    public void onDataPush(int moduleId, int owner, int reservId, int funcNo, int submode, JSONObject data) {
        call("onDataPush", new Class<?>[]{int.class, int.class, int.class, int.class, int.class, JSONObject.class},
                moduleId, owner, reservId, funcNo, submode, data);
    }

    /** A module's connection state, as the module reports it while it connects. */
    public void onModuleCurStatus(int moduleId, int reservId, int status, JSONObject data) {
        call("onModuleCurStatus", new Class<?>[]{int.class, int.class, int.class, JSONObject.class},
                moduleId, reservId, status, data);
    }
}
