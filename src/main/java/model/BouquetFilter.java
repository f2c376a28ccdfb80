package model;

public class BouquetFilter {
}
