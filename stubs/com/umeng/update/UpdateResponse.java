// Stand-in for the Umeng update SDK class com.umeng.update.UpdateResponse.
// No update server exists here, so no response ever carries data.
package com.umeng.update;

public class UpdateResponse {
}
