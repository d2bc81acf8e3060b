/*
 * Shapes a nested request: EntitlementsRequest wraps one GetEntitlementsRequest, which holds
 * application data and content, device and DRM specifications of one string each. The three
 * specifications are created along with the request, so their getters return objects ready to fill
 * unless a setter replaces them with null. applicationData and the wrapped request start as null.
 */
package il.velriza.tricom.networking.Pojo;

public class EntitlementsRequest {
    /**
     * Null until setGetEntitlementsRequest is called.
     */
    GetEntitlementsRequest getEntitlementsRequest;

    public GetEntitlementsRequest getGetEntitlementsRequest() {
        return getEntitlementsRequest;
    }

    public void setGetEntitlementsRequest(GetEntitlementsRequest getEntitlementsRequest) {
        this.getEntitlementsRequest = getEntitlementsRequest;
    }

    /**
     * Static nested, so it can be created as new EntitlementsRequest.GetEntitlementsRequest()
     * without an outer instance.
     */
    public static class GetEntitlementsRequest {
        ContentSpecification contentSpecification = new ContentSpecification();
        DeviceSpecification deviceSpecification = new DeviceSpecification();
        DrmSpecification drmSpecification = new DrmSpecification();
        String applicationData;

        public String getApplicationData() {
            return applicationData;
        }

        public void setApplicationData(String applicationData) {
            this.applicationData = applicationData;
        }

        public ContentSpecification getContentSpecification() {
            return contentSpecification;
        }

        public void setContentSpecification(ContentSpecification contentSpecification) {
            this.contentSpecification = contentSpecification;
        }

        public DeviceSpecification getDeviceSpecification() {
            return deviceSpecification;
        }

        public void setDeviceSpecification(DeviceSpecification deviceSpecification) {
            this.deviceSpecification = deviceSpecification;
        }

        public DrmSpecification getDrmSpecification() {
            return drmSpecification;
        }

        public void setDrmSpecification(DrmSpecification drmSpecification) {
            this.drmSpecification = drmSpecification;
        }

        /**
         * Non-static inner class, as are the two below. A replacement must be created through a
         * request instance, as request.new ContentSpecification().
         */
        public class ContentSpecification {
            String contentId;

            public String getContentId() {
                return contentId;
            }

            public void setContentId(String contentId) {
                this.contentId = contentId;
            }
        }

        public class DeviceSpecification {
            String opaqueData;

            public String getOpaqueData() {
                return opaqueData;
            }

            public void setOpaqueData(String opaqueData) {
                this.opaqueData = opaqueData;
            }
        }

        public class DrmSpecification {
            String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
