package com.obbetia.framework.skysdk.ipc;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * @see 命令URI封装类，用来支持URI命令的使用
 *
 */
public class SkyCmdURI {

    private URI uri;
    /**
     * Filled once by the constructor; for duplicate keys the last value wins.
     */
    private HashMap<String, String> queryHash = new HashMap<String, String>();

    public SkyCmdURI(String url) throws URISyntaxException,
            SkyCmdPathErrorException {
        this.uri = new URI(url);
        if (!this.isElraroSchema()) {
            throw new SkyCmdPathErrorException();
        } else {
            String query = uri.getQuery();
            // Each field is split on '='. A key without '=' maps to the empty string, so "needack"
            // alone makes isCmdNeedAck false, and only the text between the first and second '='
            // is kept as the value.
            if (null != query) {
                if (query.contains("&")) {
                    String[] fields = query.split("&");
                    for (String field : fields) {
                        String[] pairs = field.split("=");
                        queryHash.put(pairs[0], pairs.length > 1 ? pairs[1] : "");
                    }
                } else {
                    String[] pairs = query.split("=");
                    queryHash.put(pairs[0], pairs.length > 1 ? pairs[1] : "");
                }

            }

        }

    }

    /**
     * Matches exactly the package and path that generalBroadcastCmdUri builds.
     */
    public boolean isBroadcastUri() {
        if ("com.skytvos.servicebroadcast".equals(getCmdPackage())
                && "broadcast".equals(getTargetClassName())) {
            return true;
        } else {
            return false;
        }

    }

    public class SkyCmdPathErrorException extends Exception {

        private static final long serialVersionUID = -2350503559855323756L;

        public SkyCmdPathErrorException() {
            super("Unsupported Sky Cmd Path");
        }
    }

    /**
     * Returns null when cmd makes the URI unparseable, for example when it contains a space.
     */
    public static SkyCmdURI generalBroadcastCmdUri(String cmd) {
        try {
            String uri = "elraro://com.skytvos.servicebroadcast/broadcast?cmd="
                    + cmd;
            return new SkyCmdURI(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdPathErrorException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isElraroSchema() {
        // Requires the authority and the class name derived from the path to be non-null as well
        // as the elraro scheme.
        return ("elraro".equals(uri.getScheme()) && (getCmdPackage() != null && getTargetClassName() != null));
    }

    public String getCmdPackage() {
        return uri.getAuthority();
    }

    public String getTargetClassName() {
        // Strips only the leading slash: "/a/b" becomes "a/b".
        return uri.getPath().replaceFirst("/", "");
    }

    public String getCmd() {
        return queryHash.get("cmd");

    }

    /**
     * Boolean.valueOf accepts "true" in any letter case; any other value, or no needack key at
     * all, gives false.
     */
    public boolean isCmdNeedAck() {
        if (queryHash.get("needack") != null) {
            return Boolean.valueOf(queryHash.get("needack"));
        } else {
            return false;
        }
    }

    public boolean isCmdIsOverride() {
        if (queryHash.get("override") != null) {
            return Boolean.valueOf(queryHash.get("override"));
        } else {
            return false;
        }
    }

    public String getCmdUrl() {
        return uri.toString();
    }

    /**
     * Demonstration entry point that prints each parsed part of a sample address and checks
     * isBroadcastUri on a broadcast URI and on a non-broadcast one.
     */
    public static void main(String[] args) {
        try {
            SkyCmdURI cmdUri = new SkyCmdURI(
                    "elraro://com.obbetia.tovs.uiviewservice/com.obbetia.tovs.uiviewservice.UIViewServiceActivity?"
                            + "cmd=show"
                            + "&override=true"
                            + "&needack=true");
            System.out.println(cmdUri.isElraroSchema() + "");
            System.out.println(cmdUri.getCmdPackage());
            System.out.println(cmdUri.getTargetClassName());
            System.out.println(cmdUri.getCmd());
            System.out.println(cmdUri.isCmdNeedAck() + "");
            System.out.println(cmdUri.isCmdIsOverride() + "");
            System.out.println(cmdUri.getCmdUrl());

            SkyCmdURI broadcastUri = SkyCmdURI.generalBroadcastCmdUri("show");
            System.out.println(
                    "is broadcast uri?" + broadcastUri.isBroadcastUri());
            System.out.println(
                    "is broadcast uri?" + cmdUri.isBroadcastUri());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

}
