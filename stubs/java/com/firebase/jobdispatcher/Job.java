/*
 * Stand-in for Firebase JobDispatcher's Job: the service to run and the job's tag.
 */
package com.firebase.jobdispatcher;

public class Job implements JobParameters {
    private final String service;
    private final String tag;

    private Job(Builder builder) {
        service = builder.service.getName();
        tag = builder.tag;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Nothing is validated here, unlike the library's build, which throws on a job missing its
         * service or tag.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
