package com.nornetia.gameplus.config;

public class Config {
	public static final String RELEASE_DOMAIN = "https://YOUR_RELEASE_SERVER";
	public static final String TEST_DOMAIN = "https://YOUR_TEST_SERVER";
	/** The GamePlus server that every request goes to; GamePlus.setReleaseEnvironment switches it. */
	public static String DOMAIN = RELEASE_DOMAIN;
	/** The 3DES key: its first 24 bytes are used. */
	public static String RANDOM_KEY = "YOUR_24_BYTE_RANDOM_3DES_KEY";
}
