package app.velvelio;

import android.content.Intent;
import android.os.Bundle;

/**
 * Plays the form's YouTube video ("idVideo" extra, from NtFormImageResponse.getVideoId) in
 * WebViewGenerico's web view, through YouTube's embedded player page.
 */
public class YoutubePlayer extends WebViewGenerico {

    private static final String URL_EMBED = "https://www.youtube.com/embed/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("url", URL_EMBED + intent.getStringExtra("idVideo"));
        intent.putExtra("titulo", getString(R.string.youtube_player_title));
        super.onCreate(savedInstanceState);
    }
}
