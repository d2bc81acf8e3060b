/*
 * Holds the entitlements reply as a plain data tree with no logic of its own. The outer object
 * wraps a single GetEntitlementsResponse, which carries three status strings, a Device and an
 * array of Entitlements. Device in turn points to a Status made of three string flags. Values
 * reach these objects only through the setters or by direct writes from code in the same package,
 * and nothing is filled in until a caller does so.
 */
package il.velriza.tricom.networking.Pojo;

/**
 * The wrapper has just one field, so a null from getGetEntitlementsResponse means the inner
 * payload was never set.
 */
public class EntitlementsResponse {

    //region Members

    GetEntitlementsResponse getEntitlementsResponse;

    //endregion

    //region Get/Set

    public GetEntitlementsResponse getGetEntitlementsResponse() {
        return getEntitlementsResponse;
    }
    public void setGetEntitlementsResponse(GetEntitlementsResponse getEntitlementsResponse) { this.getEntitlementsResponse = getEntitlementsResponse; }

    //endregion

    //region Inner Classes

    public class GetEntitlementsResponse {

        //region Members

        String authStatus;
        Device device;
        /**
         * Unlike its sibling fields this array is private, so code elsewhere in the package must
         * use getEntitlements; it is null until setEntitlements is called.
         */
        private Entitlements[] entitlements;
        /**
         * authStatus, prmStatus and status are separate raw strings; nothing here interprets or
         * cross-checks them.
         */
        String prmStatus;
        String status;

        //endregion

        //region Get/Set

        public Device getDevice() {
            return device;
        }
        public void setDevice(Device device) {
            this.device = device;
        }

        public Entitlements[] getEntitlements() {
            return entitlements;
        }
        public void setEntitlements(Entitlements[] entitlements) {
            this.entitlements = entitlements;
        }

        public String getAuthStatus() {
            return authStatus;
        }
        public void setAuthStatus(String authStatus) {
            this.authStatus = authStatus;
        }

        public String getPrmStatus() {
            return prmStatus;
        }
        public void setPrmStatus(String prmStatus) {
            this.prmStatus = prmStatus;
        }

        public String getStatus() {
            return status;
        }
        public void setStatus(String status) {
            this.status = status;
        }

        //endregion

        //region Inner Classes

        public class Device {

            //region Members

            String platform;
            String secretId;
            Status status;

            //endregion

            //region Get/Set

            public Status getStatus() {
                return status;
            }
            public void setStatus(Status status) {
                this.status = status;
            }

            public String getPlatform() {
                return platform;
            }
            public void setPlatform(String platform) {
                this.platform = platform;
            }

            public String getSecretId() {
                return secretId;
            }
            public void setSecretId(String secretId) {
                this.secretId = secretId;
            }

            //endregion

        }

        /**
         * Status, Device and Entitlements are non-static inner classes, so each instance is bound
         * to an enclosing GetEntitlementsResponse and must be created through one, for example
         * response.new Status().
         */
        public class Status {

            //region Members

            String compromisedOS;
            /**
             * All three flags are kept as strings exactly as set; nothing here turns them into
             * booleans.
             */
            String earlyDevice;
            String lateDevice;

            //endregion

            //region Get/Set

            public String getLateDevice() { return lateDevice; }
            public void setLateDevice(String lateDevice) { this.lateDevice = lateDevice; }

            public String getCompromisedOS() { return compromisedOS; }
            public void setCompromisedOS(String compromisedOS) { this.compromisedOS = compromisedOS; }

            public String getEarlyDevice() { return earlyDevice; }
            public void setEarlyDevice(String earlyDevice) { this.earlyDevice = earlyDevice; }

            //endregion

        }

        public class Entitlements {

            //region Members

            String dcm;
            /**
             * Each Entitlements entry is three independent strings; the array keeps whatever order
             * the setter received.
             */
            String dmm;
            String signaling;

            //endregion

            //region Get/Set

            public String getDcm() {
                return dcm;
            }
            public void setDcm(String dcm) {
                this.dcm = dcm;
            }

            public String getDmm() {
                return dmm;
            }
            public void setDmm(String dmm) {
                this.dmm = dmm;
            }

            public String getSignaling() {
                return signaling;
            }
            public void setSignaling(String signaling) {
                this.signaling = signaling;
            }

            //endregion

        }

        //endregion

    }

    //endregion
}
