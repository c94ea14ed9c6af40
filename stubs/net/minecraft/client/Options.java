// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Options): the client's settings.
package net.minecraft.client;

public class Options {
    /** hideGui (F1) */
    public boolean f_92062_;
    private final OptionInstance<Boolean> bobView = new OptionInstance<>(true), entityShadows = new OptionInstance<>(true);
    /**
     * Unlike the game, where each option has an allowed range and an out-of-range value is
     * refused, these integer options take any value as given.
     */
    private final OptionInstance<Integer> fov = new OptionInstance<>(70), renderDistance = new OptionInstance<>(12), framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** bobView */
    public OptionInstance<Boolean> m_231817_() { return bobView; }
    /** entityShadows */
    public OptionInstance<Boolean> m_231830_() { return entityShadows; }
    /** fov */
    public OptionInstance<Integer> m_231837_() { return fov; }
    /** renderDistance */
    public OptionInstance<Integer> m_231984_() { return renderDistance; }
    /** framerateLimit */
    public OptionInstance<Integer> m_232035_() { return framerateLimit; }
    /** cloudStatus */
    public OptionInstance<CloudStatus> m_232050_() { return cloudStatus; }
    /** setCameraType */
    public void m_92157_(CameraType type) { cameraType = type; }
}
