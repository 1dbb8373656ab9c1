package com.velvadex.android.sync;

import io.uacf.core.api.UacfApiEnvironment;

/**
 * DataSeries API environments
 */
public final class DataSeriesApiEnvironment {

    /**
     * DataSeries integ environment
     */
    public static final UacfApiEnvironment ENVIRONMENT_INTEG =
            new UacfApiEnvironment("dataseries-integ", "https://integ-dataseries.api.example/",
                    null,
                    null
                    );

    /**
     * DataSeries prod environment
     */
    public static final UacfApiEnvironment ENVIRONMENT_PROD =
            new UacfApiEnvironment("dataseries-prod", "https://dataseries.api.example/",
                    null,
                    null
            );
}
