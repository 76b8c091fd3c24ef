package com.soltelio.mumblexmas.CC.APIManager;

/**
 * Where the app finds its API server. Here it is the stand-in on this machine (stubs/server).
 */
public class AMCONF {
    public static final String SERVER_HOSTNAME = "localhost";
    public static final String endpoint = "https://" + SERVER_HOSTNAME + ":18443";
}
