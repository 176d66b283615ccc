package com.welsalio.gamegirl;

/**
 * プロパティ
 */
public class AppProperty {

	/** メディアID */
    static final String MEDIA_ID = "YOUR_MEDIA_ID";

    /** スポットID ウォール */
    static final String SPOT_ID_WALL = "YOUR_SPOT_ID_WALL";

    /**パブリッシャーID*/
    static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";

    /** Googleプロジェクト番号 */
    static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
}
