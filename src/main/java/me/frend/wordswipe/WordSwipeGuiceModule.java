/*
 * Sets up dependency injection: a request for WordSwipeApplication gets the running application
 * through AppProvider, and a request for GameManager gets one shared instance.
 */
package me.frend.wordswipe;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;

class WordSwipeGuiceModule extends AbstractModule {
    private WordSwipeApplication application;

    WordSwipeGuiceModule(WordSwipeApplication application) {
        this.application = application;
    }

    @Override
    protected void configure() {
        bind(AppProvider.class).toInstance(new AppProvider(application));
        bind(WordSwipeApplication.class).toProvider(
                AppProvider.class);
        // The instance is created once, when configure runs, and every injection then receives
        // that same GameManager.
        bind(GameManager.class).toInstance(new GameManager());
    }

    public class AppProvider implements Provider<WordSwipeApplication> {

        WordSwipeApplication app;

        AppProvider(WordSwipeApplication app) {
            this.app = app;
        }

        @Override
        public WordSwipeApplication get() {
            return app;
        }

    }
}
