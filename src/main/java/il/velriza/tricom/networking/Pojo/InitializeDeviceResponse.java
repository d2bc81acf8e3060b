/*
 * Holds the device initialisation reply and extends ResponseDetails. It has one
 * ClientInitialiseDeviceResponse with three status strings and a Device that carries platform,
 * secretId, secrets and a Status of three string flags. The only logic is isSuccess, which treats
 * a status of "0" as success. The nested classes are non-static inner classes, so each instance is
 * tied to an enclosing one.
 */
package il.velriza.tricom.networking.Pojo;

public class InitializeDeviceResponse extends ResponseDetails{

    //region Members

    ClientInitialiseDeviceResponse clientInitialiseDeviceResponse;

    //endregion

    //region Get/Set

    public ClientInitialiseDeviceResponse getClientInitialiseDeviceResponse() { return clientInitialiseDeviceResponse; }
    public void setClientInitialiseDeviceResponse(ClientInitialiseDeviceResponse clientInitialiseDeviceResponse) {
        this.clientInitialiseDeviceResponse = clientInitialiseDeviceResponse;
    }

    //endregion

    //region Inner Classes

    public class ClientInitialiseDeviceResponse{

        //region Members

        String authStatus;
        Device device;
        String prmStatus;
        String status;

        //endregion

        //region Get/Set

        public Device getDevice() { return device; }
        public void setDevice(Device device) { this.device = device; }

        public String getPrmStatus() { return prmStatus; }
        public void setPrmStatus(String prmStatus) { this.prmStatus = prmStatus; }

        public String getAuthStatus() { return authStatus; }
        public void setAuthStatus(String authStatus) { this.authStatus = authStatus; }

        public String getStatus() { return status; }
        public void setStatus(String status) { this.status = status; }

        //endregion

        //region Inner Class

        public class Device{

            //region Members

            String platform;
            String secretId;
            /**
             * secrets is held apart from secretId as its own raw string.
             */
            String secrets;
            Status status;

            //endregion

            //region Get/Set

            public String getSecrets() { return secrets; }
            public void setSecrets(String secrets) { this.secrets = secrets; }

            public String getPlatform() { return platform; }
            public void setPlatform(String platform) { this.platform = platform; }

            public String getSecretId() { return secretId; }
            public void setSecretId(String secretId) { this.secretId = secretId; }

            /**
             * Status is a private inner class, so code outside InitializeDeviceResponse can call
             * getStatus but cannot declare a variable of the returned type or create one.
             */
            public Status getStatus() { return status; }
            public void setStatus(Status status) { this.status = status; }

            //endregion

            //region Inner Class

            private class Status{

                //region Members

                String compromisedOS;
                /**
                 * Like the other flags, this stays the raw string that was set.
                 */
                String earlyDevice;
                String lateDevice;

                //endregion

                //region Get/Set

                public String getLateDevice() {
                    return lateDevice;
                }
                public void setLateDevice(String lateDevice) {
                    this.lateDevice = lateDevice;
                }

                public String getCompromisedOS() {
                    return compromisedOS;
                }
                public void setCompromisedOS(String compromisedOS) {
                    this.compromisedOS = compromisedOS;
                }

                public String getEarlyDevice() {
                    return earlyDevice;
                }
                public void setEarlyDevice(String earlyDevice) {
                    this.earlyDevice = earlyDevice;
                }

                //endregion

            }

            //endregion

        }

        //endregion

        public boolean isSuccess(){
            // Only the exact string "0" counts as success, so any other value, an empty string
            // included, is failure; status must be non-null because equals is called on it.
            return status.equals("0");
        }

    }

    //endregion

}
