/*
 * Game stand-in: the game engine behind the host. The game reports its scene with setSceneName;
 * getSceneName asks the engine, which answers the host's listener on the main thread.
 */
package com.brilavan.game;

import android.os.Handler;
import android.os.Looper;

public class GameManager {

    public interface SceneListener {
        void onSceneName(String sceneName);
    }

    private static final GameManager INSTANCE = new GameManager();

    private volatile String sceneName;
    private volatile SceneListener sceneListener;

    public static GameManager getInstance() {
        return INSTANCE;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSceneListener(SceneListener sceneListener) {
        this.sceneListener = sceneListener;
    }

    public String getSceneName() {
        final String name = sceneName;
        final SceneListener listener = sceneListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSceneName(name));
        }
        return name;
    }
}
