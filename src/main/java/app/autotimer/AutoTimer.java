package app.autotimer;

public class AutoTimer {
}
