package app.tasks;

public class ChannelData {
}
