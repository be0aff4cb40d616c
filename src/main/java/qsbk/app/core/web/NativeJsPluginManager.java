/*
 * A single shared registry that maps js module names to plugin classes. It starts with five
 * entries and keeps insertion order. registerPlugin adds a plugin or replaces an existing one.
 * getPluginMap returns a copy, so registrations made after a view received its map do not reach
 * that view.
 */
package qsbk.app.core.web;

import java.util.LinkedHashMap;
import java.util.Map;

import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.plugin.embed.ChargePlugin;
import qsbk.app.core.web.plugin.embed.DynamicPlugin;
import qsbk.app.core.web.plugin.embed.LivePlugin;
import qsbk.app.core.web.plugin.embed.NoblePlugin;

/**
 * The js plugins pages may call, by module name. The host app registers its own ones.
 */
public class NativeJsPluginManager {
    private static final NativeJsPluginManager sInstance = new NativeJsPluginManager();

    private final Map<String, Class<? extends Plugin>> mPluginMap = new LinkedHashMap<>();

    private NativeJsPluginManager() {
        mPluginMap.put(ChargePlugin.MODEL, ChargePlugin.class);
        mPluginMap.put(LivePlugin.MODEL, LivePlugin.class);
        mPluginMap.put(NoblePlugin.MODEL, NoblePlugin.class);
        mPluginMap.put(DynamicPlugin.MODEL, DynamicPlugin.class);
        // Registered under the literal key "network" rather than a MODEL constant.
        mPluginMap.put("network", qsbk.app.business.game.NetworkStatusPlugin.class);
    }

    public static NativeJsPluginManager getInstance() {
        return sInstance;
    }

    public synchronized void registerPlugin(String model, Class<? extends Plugin> pluginClass) {
        // Registering an existing name replaces its class, and LinkedHashMap keeps the entry's
        // original position.
        mPluginMap.put(model, pluginClass);
    }

    public synchronized Map<String, Class<? extends Plugin>> getPluginMap() {
        // The copy is made under the same lock as registerPlugin, so it never sees a half-finished
        // put.
        return new LinkedHashMap<>(mPluginMap);
    }
}
