package us.zoom.proguard;

import java.util.Map;

import us.zoom.bridge.template.IZmInterceptor;

/**
 * Interface for the load of interceptor.
 */
public interface InterceptorLoader {
    /**
     * Fill on the map.
     */
    void loadOnto(Map<Integer, InterceptorProvider<? extends IZmInterceptor>> interceptors);
}
