package net.ixtalio.quiz.naughties;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
