package epg;

public class RecordedProgram {
}
