package app.autotimer;

public class AutoTimerParam {
}
