package edu.gallavan.cs.mssn.airlab.mavic3e;

public final class R {
  private R() {}

  public static final class xml {
    public static int network_security_config = 2131492865;
    public static int round_file_paths = 2131492866;

    private xml() {}
  }
}
