/*
 * Stand-in for LeanCloud's AVQuery (com.avos.avoscloud.AVQuery): only its cache policy enum is used.
 * The in-process chat server is always reachable, so every policy reads from the server.
 */
package com.avos.avoscloud;

public class AVQuery {

    private AVQuery() {
    }

    public enum CachePolicy {
        NETWORK_ELSE_CACHE
    }
}
