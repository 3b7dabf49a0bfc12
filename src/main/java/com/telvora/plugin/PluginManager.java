package com.telvora.plugin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the plugins that an IPluginInit registers, by node, and calls them when the SDK passes
 * that node.
 */
public class PluginManager {
    private static final PluginManager instance = new PluginManager();
    private final Map<PluginNode, List<IPlugin>> plugins = new EnumMap<>(PluginNode.class);

    public static PluginManager getInstance() {
        return instance;
    }

    public synchronized void addPlugin(PluginNode node, IPlugin plugin) {
        List<IPlugin> list = plugins.get(node);
        if (list == null) {
            list = new ArrayList<>();
            plugins.put(node, list);
        }
        list.add(plugin);
    }

    /** Calls each plugin of the node with the status first, then the node's arguments. */
    public void callPlugin(PluginNode node, PluginStatus status, Object... args) {
        List<IPlugin> list;
        synchronized (this) {
            list = plugins.containsKey(node) ? new ArrayList<>(plugins.get(node)) : new ArrayList<IPlugin>();
        }
        Object[] objects = new Object[args.length + 1];
        objects[0] = status;
        System.arraycopy(args, 0, objects, 1, args.length);
        for (IPlugin plugin : list) {
            plugin.callPlugin(objects);
        }
    }
}
