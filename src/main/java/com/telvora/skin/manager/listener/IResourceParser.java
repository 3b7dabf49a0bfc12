/*
 * An empty interface that declares no methods for implementers.
 */
package com.telvora.skin.manager.listener;

public interface IResourceParser {

}
