package app.epg.rows;

public class FolderRepository {
}
