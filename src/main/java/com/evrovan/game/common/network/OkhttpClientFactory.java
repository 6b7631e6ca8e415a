package com.evrovan.game.common.network;

/**
 * UpdateOkhttpClientFactory logs under this class's name; the clients themselves are built there.
 */
public class OkhttpClientFactory {
}
