/*
 * Declares update operations: fetch raw bytes, activate by name and version, and list Update
 * entries.
 */
package com.welvolin.continuity.server.update;

import java.util.List;

public interface RemoteUpdateService {
   
   public byte[] getUpdatesIni();

   public void activateUpdate(String name, String version);
   
   List<Update> listUpdates();
}
