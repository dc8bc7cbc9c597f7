/*
 * Holds relative request paths as string constants; articleList has no leading slash or version
 * prefix, unlike the six chain and info paths.
 */
package com.drataro.opensdk.net.endpoints;

public class Endpoints {

    public static final String articleList = "article/list";
    public static final String permissionPath = "/v1/info/get_permission";
    public static final String chainInfoPath = "/v1/chain/get_info";
    public static final String blockPath = "/v1/chain/get_block";
    public static final String abiPath = "/v1/chain/get_abi";
    public static final String pushTransactionPath = "/v1/chain/push_transaction";
    public static final String blockInfoPath = "/v1/info/get_block_info";
}
