// Stand-in for the fingermobi VJ SDK's status callback (com.fingermobi.vj.listener.IVJAppidStatus).
package com.fingermobi.vj.listener;

public interface IVJAppidStatus {
    void appidStatus(int status);
}
