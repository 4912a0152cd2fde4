package com.welvolin.continuity.server.license;

import com.welvolin.continuity.core.domain.license.LicenseSummary;

/**
 * <p>Service Handling server licensing related operations</p>
 */
public interface RemoteLicenseService {

    /**
     * <p>Imports server license and stores it in server database</p>
     *
     * @param bytes license content
     */
    public void importLicense(final byte[] bytes);
    
    /**
     * <p>Retrieves license for migration purposes</p>
     * 
     * @return licence in a form of byte array
     */
    public byte[] exportLicense();
    

    /**
     * <p>Retrieves license summary from database encoded as XML</p>
     *
     * @return DTO representing summary for server license
     */
    LicenseSummary retrieveLicense();
    
    /**
     * This method clears a server's license information
     */
    void clearLicense();
    
    /**
     * This method performs server side license validation, it checks if there is a valid
     * license available
     */
    void validateLicense();
    
}
