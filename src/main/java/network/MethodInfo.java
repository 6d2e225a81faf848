/*
 * Plain holder that pairs a reflected Method with its target class and a required NetworkType; the
 * public fields are read back through the getters unchanged.
 */
package network;

import java.lang.reflect.Method;

public class MethodInfo {
    public Class<?> targetClass;
    public Method method;
    public NetworkType networkType;

    public Method getMethod() {
        return method;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }
}
