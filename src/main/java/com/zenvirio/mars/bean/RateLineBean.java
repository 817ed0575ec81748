package com.zenvirio.mars.bean;

/**
 * A point of the wallet's rate chart (the chart is not drawn).
 */
public class RateLineBean {
}
