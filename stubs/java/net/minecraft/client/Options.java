// Stand-in for Minecraft 1.21.1's net.minecraft.client.Options (only what the mod and the stand-in host use).
package net.minecraft.client;

public class Options {
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<GraphicsStatus> graphicsMode() {
        return graphicsMode;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
